LogoFadeMax: 100
LogoFadeMin: 0
LogoFadeStep: 10
ModalFadeMax: 60
ModalFadeMin: 0
ModalFadeStep: 20